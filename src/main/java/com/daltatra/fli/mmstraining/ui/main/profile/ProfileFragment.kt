package com.daltatra.fli.mmstraining.ui.main.profile

private const val MAX_HEIGHT = 210
private const val INIT_HEIGHT = 160
private const val MIN_HEIGHT = 100
private const val MAX_WEIGHT = 160
private const val INIT_WEIGHT = 60
private const val MIN_WEIGHT = 40

private const val CAMERA_REQUEST = 12653
private const val GET_IMAGES_REQUEST = 12654
