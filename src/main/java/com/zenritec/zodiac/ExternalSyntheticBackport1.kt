/*
 * Declares an empty internal class with no members, state or behavior.
 */
package com.zenritec.zodiac

internal class ExternalSyntheticBackport1
