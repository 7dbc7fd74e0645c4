package unnamed

/** One page's item: its kind [dataType] and what it shows, [data]. */
class lv7<T>(val dataType: T, val data: Any?)
