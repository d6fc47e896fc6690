/*
 * An unchecked exception with no message or fields of its own.
 */
package com.zalmerio.zero2hero.manager

class InvalidPackageNameException : RuntimeException()
