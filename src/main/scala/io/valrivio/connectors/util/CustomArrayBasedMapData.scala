package io.valrivio.connectors.util

/**
 * A simple MapData implementation which is backed by 2 arrays.
 *
 * Note that, user is responsible to guarantee that the key array does not have duplicated
 * elements, otherwise the behavior is undefined.
 *
 * @param keyArray   The array that stores the keys.
 * @param valueArray The array that stores the values.
 */
// TODO any value in checking at construction time that no key appears twice?
class CustomArrayBasedMapData(val keyArray: CustomArrayData, val valueArray: CustomArrayData) {
  // Keys and values pair up by index, so unequal lengths fail here with IllegalArgumentException.
  require (keyArray.numElements() == valueArray.numElements())

  def numElements(): Int = keyArray.numElements()

  /**
   * Copies both backing arrays, but the elements themselves are shared, not cloned.
   */
  def copy(): CustomArrayBasedMapData = new CustomArrayBasedMapData(keyArray.copy(), valueArray.copy())

  def asScala: Map[String, Any] = {
    (0 until numElements()).map(i => {
      // Keys must be Strings or the cast throws; if a key repeats, toMap keeps the later value.
      keyArray.getString(i) -> valueArray.get(i)
    }).toMap
  }

  override def toString(): String = {
    s"keys: $keyArray, values: $valueArray"
  }
}

object CustomArrayBasedMapData {

  def apply[K,V](javaMap: java.util.Map[K,V], keyConverter: Any => Any, valueConverter: Any => Any): CustomArrayBasedMapData = {
    val keys = new Array[Any](javaMap.size)
    val values = new Array[Any](javaMap.size)
    var i = 0

    val iter = javaMap.entrySet().iterator()
    while (iter.hasNext) {
      val entry = iter.next()
      keys(i) = keyConverter(entry.getKey)
      values(i) = valueConverter(entry.getValue)
      i += 1
    }

    apply(keys, values)
  }

  def apply(map: scala.collection.Map[_,_], keyConverter: Any => Any = identity, valueConverter: Any => Any = identity): CustomArrayBasedMapData = {
    apply(map.iterator, map.size, keyConverter, valueConverter)
  }

  /**
   * size must match the pairs the iterator yields: more throws ArrayIndexOutOfBoundsException,
   * fewer leaves trailing null entries.
   */
  def apply(iterator: Iterator[(_,_)], size: Int, keyConverter: Any => Any, valueConverter: Any => Any): CustomArrayBasedMapData = {
    val keys = new Array[Any](size)
    val values = new Array[Any](size)
    var i = 0
    for ((key, value) <- iterator) {
      keys(i) = keyConverter(key)
      values(i) = valueConverter(value)
      i += 1
    }
    apply(keys, values)
  }

  def apply(keys: Array[_], values: Array[_]): CustomArrayBasedMapData = {
    new CustomArrayBasedMapData(new CustomGenericArrayData(keys), new CustomGenericArrayData(values))
  }
}
