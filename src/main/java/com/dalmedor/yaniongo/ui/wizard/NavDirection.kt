package com.dalmedor.yaniongo.ui.wizard

/** Dirección de navegación del asistente. */
enum class NavDirection { NEXT, PREV, NONE }
