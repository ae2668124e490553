/*
 * Names the three parts of the day a greeting can be chosen for.
 */
package com.dalroza.zenora.feature.today

enum class GreetingPeriod {
    Morning,
    Afternoon,
    Evening,
}
