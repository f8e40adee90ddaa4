package com.peltatix.kang.push.util;

/**
 * Names the system properties that tell a vendor's system apart.
 */
public class SystemProperty {
}
