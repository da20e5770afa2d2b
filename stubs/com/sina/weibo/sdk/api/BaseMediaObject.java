package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's base of what a message carries (not served by any registry).
 */
public abstract class BaseMediaObject {
}
