// Stand-in for the LitePal library: only the members this app calls, written from its callers.
// A small ORM over SQLiteDatabase. assets/litepal.xml gives the database name, its version and
// the mapped classes (<dbname value=.../>, <version value=.../>, <mapping class=.../>). Each mapped
// class is a table of the same name: an "id" primary key plus one column per declared Int, Long,
// String, Boolean, Double or Float field. A List<B> field in mapped class A is not a column; it
// gives table B an "A_id" column, set to A's row id when A is saved.
package org.litepal

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Xml
import org.litepal.crud.LitePalSupport
import org.xmlpull.v1.XmlPullParser
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

@SuppressLint("StaticFieldLeak")
object LitePal {
    private lateinit var context: Context
    private var dbName = ""
    private var version = 1
    private val mapped: List<Class<*>> by lazy { readConfig() }

    /** Opened on first use, so the tables are created or extended then. */
    private val db: SQLiteDatabase by lazy {
        mapped
        object : SQLiteOpenHelper(context, dbName, null, version) {
            override fun onCreate(db: SQLiteDatabase) = createTables(db)
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = createTables(db)
        }.writableDatabase
    }

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    /** A missing row comes back as null, as it would from Java. */
    @Suppress("UNCHECKED_CAST")
    fun <T> find(clazz: Class<T>, id: Long): T = findAll(clazz, id).firstOrNull() as T

    /** With no ids, every row. */
    fun <T> findAll(clazz: Class<T>, vararg ids: Long): MutableList<T> =
        if (ids.isEmpty()) query(clazz, emptyArray(), null)
        else query(clazz, arrayOf("id in (${ids.joinToString { "?" }})", *ids.map { it.toString() }.toTypedArray()), null)

    /** conditions: a where clause with ? marks, then its arguments; none, null or "" delete every row. */
    fun deleteAll(clazz: Class<*>, vararg conditions: String?): Int =
        db.delete(clazz.simpleName, conditions.firstOrNull()?.ifEmpty { null }, conditions.drop(1).toTypedArray())

    fun <T : LitePalSupport> saveAll(collection: Collection<T>) {
        db.beginTransaction()
        try {
            collection.forEach { it.save() }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun update(clazz: Class<*>, values: ContentValues, id: Long): Int =
        db.update(clazz.simpleName, values, "id = ?", arrayOf(id.toString()))

    fun update(clazz: Class<*>, values: ContentValues, id: Int): Int = update(clazz, values, id.toLong())

    fun where(vararg conditions: String?): FluentQuery = FluentQuery().where(*conditions)

    /** Inserts a new row, or updates the row the object was saved to or read from. */
    internal fun save(obj: LitePalSupport): Boolean {
        val table = obj.javaClass.simpleName
        val values = ContentValues()
        columns(obj.javaClass).forEach { f ->
            when (val v = f.get(obj)) {
                null -> values.putNull(f.name)
                is Int -> values.put(f.name, v)
                is Long -> values.put(f.name, v)
                is String -> values.put(f.name, v)
                is Boolean -> values.put(f.name, v)
                is Double -> values.put(f.name, v)
                is Float -> values.put(f.name, v)
            }
        }
        if (obj.baseObjId > 0) db.update(table, values, "id = ?", arrayOf(obj.baseObjId.toString()))
        else obj.baseObjId = db.insert(table, null, values)
        if (obj.baseObjId <= 0) return false
        setId(obj)
        children(obj.javaClass).forEach { (field, child) ->
            (field.get(obj) as Collection<*>).map { (it as LitePalSupport).baseObjId }.filter { it > 0 }.forEach { id ->
                db.update(child.simpleName, ContentValues().apply { put(table + "_id", obj.baseObjId) }, "id = ?", arrayOf(id.toString()))
            }
        }
        return true
    }

    /** conditions as for deleteAll; order and limit go to SQLiteDatabase.query as they are. */
    internal fun <T> query(clazz: Class<T>, conditions: Array<out String?>, order: String?, limit: String? = null): MutableList<T> =
        db.query(clazz.simpleName, null, conditions.firstOrNull()?.ifEmpty { null }, conditions.drop(1).toTypedArray(), null, null, order, limit)
            .use { c -> generateSequence { if (c.moveToNext()) read(clazz, c) else null }.toMutableList() }

    private fun <T> read(clazz: Class<T>, c: Cursor): T = clazz.getDeclaredConstructor().newInstance().also { obj ->
        (obj as LitePalSupport).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"))
        setId(obj)
        columns(clazz).forEach { f ->
            val i = c.getColumnIndexOrThrow(f.name)
            if (!c.isNull(i)) f.set(obj, when (f.type.kotlin.javaObjectType) {
                Int::class.javaObjectType -> c.getInt(i)
                Long::class.javaObjectType -> c.getLong(i)
                Boolean::class.javaObjectType -> c.getInt(i) != 0
                Double::class.javaObjectType -> c.getDouble(i)
                Float::class.javaObjectType -> c.getFloat(i)
                else -> c.getString(i)
            })
        }
    }

    /** A declared "id" field (Int or Long) mirrors the row id. */
    private fun setId(obj: LitePalSupport) {
        obj.javaClass.declaredFields.find { it.name == "id" }?.apply {
            isAccessible = true
            set(obj, if (type.kotlin.javaObjectType == Long::class.javaObjectType) obj.baseObjId else obj.baseObjId.toInt())
        }
    }

    private fun sqlType(type: Class<*>) = when (type.kotlin.javaObjectType) {
        Int::class.javaObjectType, Long::class.javaObjectType, Boolean::class.javaObjectType -> "INTEGER"
        Double::class.javaObjectType, Float::class.javaObjectType -> "REAL"
        String::class.java -> "TEXT"
        else -> null
    }

    private fun columns(clazz: Class<*>): List<Field> = clazz.declaredFields.filter {
        !Modifier.isStatic(it.modifiers) && it.name != "id" && sqlType(it.type) != null
    }.onEach { it.isAccessible = true }

    /** The List fields of clazz whose element class is mapped, each with that class. */
    private fun children(clazz: Class<*>): List<Pair<Field, Class<*>>> = clazz.declaredFields.mapNotNull { f ->
        val element = (f.genericType as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
        if (Collection::class.java.isAssignableFrom(f.type) && element in mapped) f.apply { isAccessible = true } to element as Class<*>
        else null
    }

    /** Creates missing tables and adds missing columns, so existing rows survive a version change. */
    private fun createTables(db: SQLiteDatabase) = mapped.forEach { clazz ->
        val table = clazz.simpleName
        db.execSQL("CREATE TABLE IF NOT EXISTS $table (id INTEGER PRIMARY KEY AUTOINCREMENT)")
        val existing = db.rawQuery("PRAGMA table_info($table)", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(1).lowercase() else null }.toList() }
        val wanted = columns(clazz).map { it.name to sqlType(it.type) } +
            mapped.filter { owner -> children(owner).any { it.second == clazz } }.map { it.simpleName + "_id" to "INTEGER" }
        wanted.filter { it.first.lowercase() !in existing }
            .forEach { db.execSQL("ALTER TABLE $table ADD COLUMN ${it.first} ${it.second}") }
    }

    private fun readConfig(): List<Class<*>> {
        val classes = mutableListOf<Class<*>>()
        val parser = Xml.newPullParser()
        context.assets.open("litepal.xml").use { input ->
            parser.setInput(input, null)
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                val value = parser.getAttributeValue(null, "value")
                when (parser.name) {
                    "dbname" -> dbName = if (value.endsWith(".db")) value else "$value.db"
                    "version" -> version = value.toInt()
                    "mapping" -> classes += Class.forName(parser.getAttributeValue(null, "class"))
                }
            }
        }
        return classes
    }
}

/** where() replaces the conditions given before, as in LitePal. */
class FluentQuery {
    private var conditions: Array<out String?> = emptyArray()

    fun where(vararg conditions: String?): FluentQuery = apply { this.conditions = conditions }

    fun <T> find(clazz: Class<T>): MutableList<T> = LitePal.query(clazz, conditions, null)

    fun <T> findLast(clazz: Class<T>): T? = LitePal.query(clazz, conditions, "id desc", "1").firstOrNull()
}
