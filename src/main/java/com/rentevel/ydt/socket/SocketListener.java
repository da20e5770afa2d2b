/*
 * Callbacks for received frame bytes and for read or write failures.
 */
package com.rentevel.ydt.socket;

public interface SocketListener  
{
  void onData(byte[] data);
  void onReadError();
  void onWriteError();
}
