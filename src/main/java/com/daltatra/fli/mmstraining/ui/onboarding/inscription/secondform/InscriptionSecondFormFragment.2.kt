package com.daltatra.fli.mmstraining.ui.onboarding.inscription.secondform

private const val MAX_HEIGHT = 210
private const val MIN_HEIGHT = 100
private const val INIT_HEIGHT = 160

private const val MAX_WEIGHT = 160
private const val MIN_WEIGHT = 40
private const val INIT_WEIGHT = 60

private const val START_YEAR = 2000
