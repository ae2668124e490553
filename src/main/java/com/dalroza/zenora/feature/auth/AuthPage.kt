/*
 * Lists the auth flow's pages: Intro, Entry, Email and Code.
 */
package com.dalroza.zenora.feature.auth

enum class AuthPage { Intro, Entry, Email, Code }
