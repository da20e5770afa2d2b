package com.rentevel.framework.a.interfaces;

/**
 * Stand-in for the maker's framework request callback (not served by any registry); nothing in
 * this program calls it back.
 */
public interface WeaverRequestListener {
}
