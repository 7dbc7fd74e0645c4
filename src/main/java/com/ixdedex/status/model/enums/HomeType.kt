package com.ixdedex.status.model.enums

/** Where a status comes from. */
enum class HomeType { Memory, History }
