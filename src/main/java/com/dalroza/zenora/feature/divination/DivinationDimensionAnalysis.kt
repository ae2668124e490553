package com.dalroza.zenora.feature.divination

/**
 * 维度深度分析结果。
 *
 * @property dimension 维度名
 * @property analysis 维度分析
 * @property decisionImplication 决策意义
 */
data class DivinationDimensionAnalysis(
    val dimension: String?,
    val analysis: String?,
    val decisionImplication: String?
)
