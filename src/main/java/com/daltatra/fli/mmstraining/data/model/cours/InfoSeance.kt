/*
 * Holds six nullable, reassignable strings describing one session; each defaults to null, and
 * instances are Java-Serializable.
 */
package com.daltatra.fli.mmstraining.data.model.cours

import java.io.Serializable

class InfoSeance(

        var image: String? = null,

        var echauffement: String? = null,

        var acceleration: String? = null,

        var recuperation: String? = null,

        var serie: String? = null,

        var message: String? = null

) : Serializable {


}
