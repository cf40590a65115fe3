package com.zaltatro.moe.self.entity

/**
 * The item of a list's extra last row, which shows a fixed view and carries no data.
 */
class EmptyEntity
