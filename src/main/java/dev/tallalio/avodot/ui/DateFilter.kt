/*
 * Lists the date ranges a search can be limited to, each with a Spanish display label.
 */
package dev.tallalio.avodot.ui

enum class DateFilter(val label: String) { ANY("Cualquier fecha"), LAST_24H("Últimas 24h"), LAST_7_DAYS("Últimos 7 días"), LAST_30_DAYS("Últimos 30 días") }
