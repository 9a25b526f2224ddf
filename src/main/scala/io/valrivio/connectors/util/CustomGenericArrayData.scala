package io.valrivio.connectors.util

import scala.jdk.CollectionConverters._

import scala.reflect.ClassTag

/**
 * A simple custom ArrayData, which stores all array elements as objects.
 *
 * This contains boxed primitive types. Note that, this is not an efficient implementation and
 * should only be used under certain situations like in tests, or when NOT pursuing performance is
 * fine.
 */
// TODO replace _all_ usages with CustomUnsafeArrayData
class CustomGenericArrayData(array: Array[Any]) extends CustomArrayData(array) {
  /**
   * Overridden so the copy stays a CustomGenericArrayData instead of the base type.
   */
  override def copy(): CustomGenericArrayData = {
    val newValues = new Array[Any](array.length)
    array.indices.foreach { i =>
      newValues(i) = array(i)
    }
    new CustomGenericArrayData(newValues)
  }

  def asArray[T: ClassTag](): Array[T] = {
    val size = numElements()
    val values = new Array[T](size)
    for (i <- 0 until size) {
      values(i) = array(i).asInstanceOf[T]
    }
    values
  }

  override def foreach(f: (Int, Any) => Unit): Unit = {
    val size = numElements()
    var i = 0
    while (i < size) {
      f(i, array(i))
      i += 1
    }
  }

  def this(seq: Seq[Any]) = this(seq.toArray)
  /**
   * asScala yields a Seq view of the list; toArray then takes a snapshot of its elements.
   */
  def this(list: java.util.List[Any]) = this(list.asScala.toArray)

  def this(primitiveArray: Array[Int]) = this(primitiveArray.toArray[Any])
  def this(primitiveArray: Array[Long]) = this(primitiveArray.toArray[Any])
  def this(primitiveArray: Array[Float]) = this(primitiveArray.toArray[Any])
  def this(primitiveArray: Array[Double]) = this(primitiveArray.toArray[Any])
  def this(primitiveArray: Array[Short]) = this(primitiveArray.toArray[Any])
  def this(primitiveArray: Array[Byte]) = this(primitiveArray.toArray[Any])
  def this(primitiveArray: Array[Boolean]) = this(primitiveArray.toArray[Any])

  // Accepts a Seq, an object array or any other (primitive) array
  def this(seqOrArray: Any) = this(seqOrArray match {
    case seq: Seq[_] => seq.toArray[Any]
    case objects: Array[Any] => objects
    case primitives: Array[_] => primitives.toArray[Any]
  })
}
