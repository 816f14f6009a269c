/*
 * Bundles a list of VideoElement items and a list of Seance items, both empty by default, into one
 * Serializable value.
 */
package com.daltatra.fli.mmstraining.data.model.cours

import com.daltatra.fli.mmstraining.data.model.VideoElement

import java.io.Serializable
import java.util.ArrayList

data class MonTrainer(var video: List<VideoElement> = ArrayList(),
                      var seances: List<Seance> = ArrayList()) : Serializable
