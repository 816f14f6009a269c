package com.daltatra.fli.mmstraining.ui.main.filactu.viewmodel

import com.daltatra.fli.mmstraining.data.model.filactu.FilActualiteCommentDataContainer

/**
 * Comments result : loaded comments, id of a deleted comment or error message.
 */
data class FilAtualiteCommentsResult(
        val isLogged: Boolean = true,
        val success: FilActualiteCommentDataContainer? = null,
        val deletedId: Int? = null,
        val error: Int? = null
)
