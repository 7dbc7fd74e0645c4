package com.ixdedex.status.model

import com.ixdedex.status.model.enums.StatusInfoType

/** A saved status: the file at [path], its [type], and [imageUri], what the image loader is given. */
data class StatusInfo(val path: String, val type: StatusInfoType, val imageUri: String)
