/*
 * Declares no fields or methods, and the class body is empty.
 */
package com.obbetra.sign;

class MapCommon
{
}
