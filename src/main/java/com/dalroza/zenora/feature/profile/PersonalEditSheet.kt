/*
 * Names each of the three editable choices, gender, birthday and birth time, as an enum constant.
 */
package com.dalroza.zenora.feature.profile

/** 个人设置编辑面板。 */
internal enum class PersonalEditSheet {
    Gender,
    Birthday,
    BirthTime
}
