/*
 * Lists the four directions a swipe callback can report.
 */
package ui.components

enum class SwipeDirection {
    LEFT, RIGHT, UP, DOWN
}
