/*
 * Empty class with no fields or behaviour of its own.
 */
package com.mellavel.toothbrush_O1.pojo

class BrushData
