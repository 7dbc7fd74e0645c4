package unnamed

/** One page's item: its kind [dataType] and what it shows, [data]. */
class TypedItem<T>(val dataType: T, val data: Any?)
