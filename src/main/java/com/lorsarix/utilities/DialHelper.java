/*
 * Class with no members or behaviour.
 */
package com.lorsarix.utilities;

public class DialHelper {
}
