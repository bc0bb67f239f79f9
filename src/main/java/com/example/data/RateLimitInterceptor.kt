package com.example.data

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sleeps on the calling thread, blocking this call for up to 7 s of backoff.
 */
class RateLimitInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)

        var tryCount = 0
        val maxLimit = 3 // retry 3 times
        var backoffTime: Long = 1000 // start backoff at 1 second

        // Only a 429 is retried, at most 3 times, after waits of 1 s, 2 s and 4 s. The last
        // response is returned either way.
        while (!response.isSuccessful && response.code == 429 && tryCount < maxLimit) {
            tryCount++
            response.close() // Close previous response body

            // Sleep for exponential backoff
            try {
                Thread.sleep(backoffTime)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            backoffTime *= 2 // double the wait time

            // Send the same request again
            response = chain.proceed(request)
        }

        return response
    }
}
