package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's error report (not served by any registry); the stand-in never
 * reports one.
 */
public class UiError {
}
