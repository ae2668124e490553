/*
 * Wraps each of the five item lambdas from the neighbouring files in a ComposableLambda once, so
 * every use shares one instance instead of building a new lambda on each composition. Each field
 * pairs a fixed integer key with one block, and each getter reads its field's current value. The
 * fields are public mutable vars, so a reassignment is seen by every later getter call.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.Function3

// Shared composable lambdas for the static items of the onboarding lists.
@Suppress("UNCHECKED_CAST")
public object `ComposableSingletons$OnboardingScreensKt` {
    /**
     * The first argument is the key that identifies this lambda to the runtime, and false is
     * passed for its tracked flag. The cast exposes the block as a call taking the item scope, the
     * Composer and an Int of change flags, which is how Compose passes parameters to composable
     * calls.
     */
    @JvmField
    public var lambda_1: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1396125885, false, OnboardingScreensLambda1) as Function3<LazyItemScope, Composer, Int, Unit>

    @JvmField
    public var lambda_2: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-51236250, false, OnboardingScreensLambda2) as Function3<LazyItemScope, Composer, Int, Unit>

    @JvmField
    public var lambda_3: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1279625535, false, OnboardingScreensLambda3) as Function3<LazyItemScope, Composer, Int, Unit>

    @JvmField
    public var lambda_4: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(927688391, false, OnboardingScreensLambda4) as Function3<LazyItemScope, Composer, Int, Unit>

    @JvmField
    public var lambda_5: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(584804582, false, OnboardingScreensLambda5) as Function3<LazyItemScope, Composer, Int, Unit>

    public fun `getLambda_1$app_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_1
    }

    public fun `getLambda_2$app_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_2
    }

    public fun `getLambda_3$app_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_3
    }

    public fun `getLambda_4$app_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_4
    }

    public fun `getLambda_5$app_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_5
    }
}
