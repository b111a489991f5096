package com.netease.gpdd.flerken.db

/** The "events" table: events stored until the uploader has sent them. */
object EventTable {
    val columns = arrayOf("id", "uuid", "api", "auth", "token", "project", "project_secret", "name", "params")

    fun database() = DBHelper.database()
}
