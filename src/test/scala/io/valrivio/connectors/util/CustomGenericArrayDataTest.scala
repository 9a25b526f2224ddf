/*
 * Tests the generic array data built from a Seq, an array, an untyped Any and a Java list. It
 * reads values back through asArray and foreach. It also checks that a Java list is copied at
 * construction and that copy keeps the generic class while staying independent.
 */
package io.valrivio.connectors.util

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CustomGenericArrayDataTest {
  @Test def buildsFromSeqsArraysAndAny(): Unit = {
    assertEquals(Seq("a", "b"), new CustomGenericArrayData(Seq("a", "b")).asArray[String]().toSeq)
    assertEquals(Seq(1, 2), new CustomGenericArrayData(Array(1, 2)).asArray[Int]().toSeq)
    // Ascribing Any sends the array through the untyped constructor, which still yields the float
    // 3.0.
    assertEquals(Seq(3.0f), new CustomGenericArrayData(Array(3.0f): Any).asArray[Float]().toSeq)
    assertEquals(Seq("x"), new CustomGenericArrayData(Seq("x"): Any).asArray[String]().toSeq)
    var sum = 0L
    new CustomGenericArrayData(Array(4L, 5L)).foreach((_, v) => sum += v.asInstanceOf[Long])
    assertEquals(9L, sum)
  }

  @Test def javaListIsSnapshotted(): Unit = {
    val list = new java.util.ArrayList[Any]()
    list.add("a")
    val data = new CustomGenericArrayData(list)
    // The list is changed after construction, and the data still reads "a", so the contents were
    // taken when it was built.
    list.set(0, "b")
    assertEquals("a", data.getString(0))
  }

  @Test def copyStaysGenericAndIndependent(): Unit = {
    val original = new CustomGenericArrayData(Array[Any]("a"))
    val copy: CustomGenericArrayData = original.copy()
    copy.update(0, "b")
    assertEquals(classOf[CustomGenericArrayData], copy.getClass)
    assertEquals("a", original.getString(0))
  }
}
