/*
 * The four HTTP verbs an APIHTTPRequest can carry as its method.
 */
package com.dalroza.zenora.core.networking

enum class APIHTTPMethod { GET, POST, PUT, DELETE }
