/*
 * One drawing command: a direction with a signed turn angle or forward units.
 */
package com.miveria.libdraw

data class MaskDrawStep(val direction: DrawDirection, val unitOrAngle: Int)
