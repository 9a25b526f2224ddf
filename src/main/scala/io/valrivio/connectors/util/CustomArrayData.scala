/*
 * Wraps an Array[Any] as a mutable, index-addressed container whose typed getters cast the stored
 * element to the requested type. The to*Array methods run every element through those casts into a
 * fresh primitive or object array. copy duplicates only the backing array. The companion boxes
 * primitive arrays into Any arrays and allocates empty containers sized by a Long count. getArray
 * and getMap let nested containers and CustomArrayBasedMapData values be stored as elements.
 */
package io.valrivio.connectors.util

import scala.reflect.ClassTag

/**
 * A simple array container which stores all elements in an `Array[Any]`.
 */
class CustomArrayData(val array: Array[Any]) {

  def numElements(): Int = array.length

  def copy(): CustomArrayData = {
    // New backing array, but the element objects themselves, including nested arrays or maps, are
    // shared with the original.
    val newValues = new Array[Any](array.length)
    array.indices.foreach { i =>
      newValues(i) = array(i)
    }
    new CustomArrayData(newValues)
  }

  def setNullAt(i: Int): Unit = {
    array(i) = null
  }

  def update(i: Int, value: Any): Unit = {
    array(i) = value
  }

  /**
   * Casting null to a primitive yields its default (false or 0), so callers check isNullAt first
   * to tell a null slot from a stored zero.
   */
  def getBoolean(i: Int): Boolean = array(i).asInstanceOf[Boolean]
  def getByte(i: Int): Byte = array(i).asInstanceOf[Byte]
  def getShort(i: Int): Short = array(i).asInstanceOf[Short]
  def getInt(i: Int): Int = array(i).asInstanceOf[Int]
  def getLong(i: Int): Long = array(i).asInstanceOf[Long]
  def getFloat(i: Int): Float = array(i).asInstanceOf[Float]
  def getDouble(i: Int): Double = array(i).asInstanceOf[Double]
  def getString(i: Int): String = array(i).asInstanceOf[String]
  // TODO relax the coupling between CustomArrayData and CustomArrayBasedMapData?
  def getArray(i: Int): CustomArrayData = array(i).asInstanceOf[CustomArrayData]
  def getMap(i: Int): CustomArrayBasedMapData = array(i).asInstanceOf[CustomArrayBasedMapData]

  /**
   * True for a slot cleared by setNullAt or never written after allocateArrayData.
   */
  def isNullAt(i: Int): Boolean = null == array(i)

  def get(i: Int): Any = array(i)

  /**
   * Null slots come out as false, and a non-Boolean element throws ClassCastException.
   */
  def toBooleanArray(): Array[Boolean] = {
    val size = numElements()
    val values = new Array[Boolean](size)
    for (i <- 0 until size) {
      values(i) = getBoolean(i)
    }
    values
  }

  def toByteArray(): Array[Byte] = {
    val size = numElements()
    val values = new Array[Byte](size)
    for (i <- 0 until size) {
      values(i) = getByte(i)
    }
    values
  }

  def toShortArray(): Array[Short] = {
    val size = numElements()
    val values = new Array[Short](size)
    for (i <- 0 until size) {
      values(i) = getShort(i)
    }
    values
  }

  def toIntArray(): Array[Int] = {
    val size = numElements()
    val values = new Array[Int](size)
    for (i <- 0 until size) {
      values(i) = getInt(i)
    }
    values
  }

  def toLongArray(): Array[Long] = {
    val size = numElements()
    val values = new Array[Long](size)
    for (i <- 0 until size) {
      values(i) = getLong(i)
    }
    values
  }

  def toFloatArray(): Array[Float] = {
    val size = numElements()
    val values = new Array[Float](size)
    for (i <- 0 until size) {
      values(i) = getFloat(i)
    }
    values
  }

  def toDoubleArray(): Array[Double] = {
    val size = numElements()
    val values = new Array[Double](size)
    for (i <- 0 until size) {
      values(i) = getDouble(i)
    }
    values
  }

  /**
   * Boxed primitives pass through as objects, with no unboxing.
   */
  def toObjectArray(): Array[AnyRef] = {
    val size = numElements()
    val values = new Array[AnyRef](size)
    for (i <- 0 until size) {
      values(i) = array(i).asInstanceOf[AnyRef]
    }
    values
  }

  /**
   * The ClassTag lets new Array[T] build a typed array at runtime; the cast to T is erased, so a
   * wrong element type fails only when stored into that array.
   */
  def toArray[T: ClassTag](): Array[T] = {
    val size = numElements()
    val values = new Array[T](size)
    for (i <- 0 until size) {
      values(i) = array(i).asInstanceOf[T]
    }
    values
  }

  // TODO move this to CustomGenericArrayData?
  def foreach(f: (Int, Any) => Unit): Unit = {
    // Calls f with index first, then element, in ascending index order.
    val size = numElements()
    var i = 0
    while (i < size) {
      f(i, array(i))
      i += 1
    }
  }
}

object CustomArrayData {
  def apply(array: Array[Any]): CustomArrayData = new CustomArrayData(array)

  /**
   * Primitive arrays are boxed element by element into a new Array[Any]; any other input is cast
   * as is, so an object array is wrapped without copying and a non-array throws
   * ClassCastException.
   */
  def toArrayData(input: Any): CustomArrayData = input match {
    case zs: Array[Boolean] => new CustomArrayData(zs.toArray[Any])
    case bs: Array[Byte] => new CustomArrayData(bs.toArray[Any])
    case ss: Array[Short] => new CustomArrayData(ss.toArray[Any])
    case is: Array[Int] => new CustomArrayData(is.toArray[Any])
    case ls: Array[Long] => new CustomArrayData(ls.toArray[Any])
    case fs: Array[Float] => new CustomArrayData(fs.toArray[Any])
    case ds: Array[Double] => new CustomArrayData(ds.toArray[Any])
    case other => new CustomArrayData(other.asInstanceOf[Array[Any]])
  }

  def allocateArrayData(elementSize: Int, numElements: Long): CustomArrayData = {
    // Only numElements decides the size: 3L yields three null slots, while 2147483648L exceeds
    // Int.MaxValue and throws.
    if (numElements <= Int.MaxValue) {
      new CustomArrayData(new Array[Any](numElements.toInt))
    } else {
      throw new RuntimeException(s"Cannot create array with $numElements elements, exceeds maximum limit")
    }
  }
}
