/*
 * Lists two message filter modes, ALL and UNREAD.
 */
package dev.tallalio.avodot.ui

enum class MessageFilter {
    ALL, UNREAD
}
