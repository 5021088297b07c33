/*
 * Holds twelve composable lambdas, each drawing one fixed Text label inside a RowScope, such as a
 * button's content slot. They are built once, when the object is first accessed, and then shared,
 * so a caller that passes one as content hands Compose the same instance on every recomposition.
 * The labels come in four triples, and each triple ends in up, reset and down.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.yunnian

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * ComposableSingletons for U9 content: the button labels of the four corners.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$U9ContentYunNianKt` {

    /**
     * composableLambdaInstance takes a key, a tracked flag and the block; false leaves the lambda
     * untracked, since it captures nothing. The result is cast to the receiver function type,
     * which the block matches because the RowScope receiver arrives as its first argument; the
     * object-level Suppress covers this unchecked cast.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = composableLambdaInstance(
        870542602, false, @Composable { _: RowScope -> Text("\u5de6\u524d up") }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_2: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -82538701, false, @Composable { _: RowScope -> Text("\u5de6\u524d reset") }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_3: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -787399022, false, @Composable { _: RowScope -> Text("\u5de6\u524d down") }
    ) as @Composable RowScope.() -> Unit

    /**
     * lambda_4 to lambda_6 repeat the up, reset and down suffixes with a second prefix.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1758787379, false, @Composable { _: RowScope -> Text("\u53f3\u524d up") }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_5: @Composable RowScope.() -> Unit = composableLambdaInstance(
        675689244, false, @Composable { _: RowScope -> Text("\u53f3\u524d reset") }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_6: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1909753531, false, @Composable { _: RowScope -> Text("\u53f3\u524d down") }
    ) as @Composable RowScope.() -> Unit

    /**
     * The third triple, lambda_7 to lambda_9, pairs its own prefix with the same three suffixes.
     */
    internal val lambda_7: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1572147213, false, @Composable { _: RowScope -> Text("\u5de6\u540e up") }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_8: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1639721948, false, @Composable { _: RowScope -> Text("\u5de6\u540e reset") }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_9: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1421181061, false, @Composable { _: RowScope -> Text("\u5de6\u540e down") }
    ) as @Composable RowScope.() -> Unit

    /**
     * This is the last triple, so a further label needs a new field of the same shape.
     */
    internal val lambda_10: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1627558876, false, @Composable { _: RowScope -> Text("\u53f3\u540e up") }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_11: @Composable RowScope.() -> Unit = composableLambdaInstance(
        152336773, false, @Composable { _: RowScope -> Text("\u53f3\u540e reset") }
    ) as @Composable RowScope.() -> Unit

    internal val lambda_12: @Composable RowScope.() -> Unit = composableLambdaInstance(
        677142884, false, @Composable { _: RowScope -> Text("\u53f3\u540e down") }
    ) as @Composable RowScope.() -> Unit
}
