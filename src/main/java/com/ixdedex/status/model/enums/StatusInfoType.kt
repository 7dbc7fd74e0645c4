package com.ixdedex.status.model.enums

/** What a status shows. */
enum class StatusInfoType { VIDEO, IMAGE }
