/*
 * Tests the array data wrapper: reads and writes by index, typed and boxed conversions,
 * index-ordered foreach, and null slots. It also checks what toArrayData copies and what it
 * shares, that copies are independent, and the size limit in allocateArrayData.
 */
package io.valrivio.connectors.util

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CustomArrayDataTest {
  @Test def wrapsReadsWritesAndConverts(): Unit = {
    val data = CustomArrayData(Array[Any](1.5, 2.5))
    data.update(1, 4.0)
    assertArrayEquals(Array(1.5, 4.0), data.toDoubleArray(), 0.0)
    assertEquals(Seq(1.5, 4.0), data.toArray[Double]().toSeq)
    assertEquals(Seq[AnyRef](Double.box(1.5), Double.box(4.0)), data.toObjectArray().toSeq)
    var seen = List.empty[(Int, Any)]
    // foreach passes index and value in order, so seen becomes 0 -> 1.5, then 1 -> 4.0.
    data.foreach((i, v) => seen :+= (i -> v))
    assertEquals(List(0 -> 1.5, 1 -> 4.0), seen)
  }

  @Test def nullSlotReadsAsZeroButIsNullAtTellsIt(): Unit = {
    val data = CustomArrayData.toArrayData(Array(7L, 8L))
    data.setNullAt(0)
    // A null slot reads as the primitive default, 0, so isNullAt is the only way to tell it from a
    // real zero.
    assertEquals(0L, data.getLong(0))
    assertTrue(data.isNullAt(0))
    assertFalse(data.isNullAt(1))
    assertArrayEquals(Array(0L, 8L), data.toLongArray())
  }

  @Test def toArrayDataCopiesPrimitivesButSharesObjects(): Unit = {
    val ints = Array(1, 2)
    // A primitive Int array is copied, so writing 9 leaves ints(0) at 1.
    CustomArrayData.toArrayData(ints).update(0, 9)
    assertEquals(1, ints(0))
    val strings = Array[Any]("a", "b")
    // An Array[Any] is shared, so the write shows up in strings.
    CustomArrayData.toArrayData(strings).update(0, "z")
    assertEquals("z", strings(0))
  }

  @Test def copyIsIndependentOfTheOriginal(): Unit = {
    val original = CustomArrayData(Array[Any](true, false))
    val copy = original.copy()
    copy.update(0, false)
    assertTrue(original.getBoolean(0))
  }

  @Test def allocateArrayDataRefusesMoreThanIntMaxValue(): Unit = {
    assertEquals(3, CustomArrayData.allocateArrayData(4, 3).numElements())
    // A count of Int.MaxValue + 1 is refused with a RuntimeException.
    assertThrows(classOf[RuntimeException], () => CustomArrayData.allocateArrayData(4, Int.MaxValue + 1L))
  }
}
