/*
 * Holds one category's settings in a chain of constructors, where each constructor delegates to
 * the shorter one and sets one more field.
 */
package com.rentevan.rotator.models

/**
 * Only id is in the primary constructor, so equals, hashCode and copy use id alone.
 */
data class Category(var id: Int) {
    lateinit var name: String
    var def_level = 1
    var levels=25
    var coins = 0
    var isNew = true
    /**
     * Only the five-argument constructor sets this, so reading it otherwise throws.
     */
    lateinit var folderName: String

    constructor(id: Int, name: String) : this(id) {
        this.name = name
    }

    constructor(id: Int, name: String, def_level: Int) : this(id, name) {
        this.def_level = def_level
    }

    constructor(id: Int, name: String, def_level: Int, coins: Int) : this(id, name, def_level) {
        this.coins = coins
    }

    constructor(id: Int, name: String, def_level: Int, coins: Int, folderName: String) : this(id, name, def_level, coins) {
        this.folderName = folderName
    }
}
