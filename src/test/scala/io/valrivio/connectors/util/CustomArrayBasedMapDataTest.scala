/*
 * Tests map data built from key and value arrays paired by index. It is built from a Scala map,
 * from a Java map with converters, and from two arrays. The tests cover the entry count, the Scala
 * view, copy isolation, length checks and repeated keys.
 */
package io.valrivio.connectors.util

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CustomArrayBasedMapDataTest {
  @Test def pairsKeysAndValuesByIndex(): Unit = {
    val map = CustomArrayBasedMapData(Map("a" -> 1, "b" -> 2))
    assertEquals(2, map.numElements())
    assertEquals(Map("a" -> 1, "b" -> 2), map.asScala)
    val copy = map.copy()
    // Writing into the copy's value array must leave the original map unchanged.
    copy.valueArray.update(0, 99)
    assertEquals(Map("a" -> 1, "b" -> 2), map.asScala)
  }

  @Test def convertersApplyToKeysAndValues(): Unit = {
    val javaMap = new java.util.HashMap[Int, String]()
    javaMap.put(1, "one")
    // The key converter gives k1 and the value converter takes the length of "one", which is 3.
    val map = CustomArrayBasedMapData(javaMap, k => s"k$k", v => v.toString.length)
    assertEquals(Map("k1" -> 3), map.asScala)
  }

  @Test def unequalKeyAndValueArraysThrow(): Unit = {
    assertThrows(classOf[IllegalArgumentException], () => CustomArrayBasedMapData(Array("a", "b"), Array(1)))
  }

  @Test def repeatedKeyKeepsTheLaterValue(): Unit = {
    // Both a entries reach asScala, and the later pair, 2, wins.
    assertEquals(Map("a" -> 2), CustomArrayBasedMapData(Array("a", "a"), Array(1, 2)).asScala)
  }
}
