/*
 * Tests the helper that maps Scala types to Spark column types and builds encoders from them,
 * using the shared local session. The first tests compare the returned types directly. The rest
 * build datasets, check the resulting schema and check that collected values equal the inputs.
 */
package io.valrivio.connectors.spark

import java.sql.Timestamp

import org.apache.spark.sql.types._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import io.valrivio.connectors.spark.DataTypeHelper.{classTagToDataType, getEncoder}

/**
 * A plain case class, used to show that the type mapping rejects case classes with
 * IllegalArgumentException.
 */
case class Reading(id: Int)

class DataTypeHelperTest {
  /**
   * Lazy, so tests that only compare types never start Spark.
   */
  private lazy val spark = TestSpark.session

  @Test def mapsScalaTypesToSparkTypes(): Unit = {
    assertEquals(StringType, classTagToDataType[String])
    assertEquals(IntegerType, classTagToDataType[Int])
    assertEquals(TimestampType, classTagToDataType[Timestamp])
    // BigDecimal gets scale 18 while BigInt below gets scale 0, both with precision 38.
    assertEquals(DecimalType(38, 18), classTagToDataType[BigDecimal])
    assertEquals(DecimalType(38, 0), classTagToDataType[BigInt])
    // Lists are not mapped by element type, so List[Int] gives an array of strings.
    assertEquals(ArrayType(StringType), classTagToDataType[List[Int]])
  }

  @Test def typedArraysKeepTheirElementTypeOtherArraysFallToString(): Unit = {
    assertEquals(ArrayType(DoubleType), classTagToDataType[Array[Double]])
    assertEquals(ArrayType(DecimalType(38, 0)), classTagToDataType[Array[BigInt]])
    // An array of Option[Int] falls back to an array of strings, while a bare Option throws in the
    // next test.
    assertEquals(ArrayType(StringType), classTagToDataType[Array[Option[Int]]])
  }

  @Test def unsupportedTypesThrow(): Unit = {
    assertThrows(classOf[IllegalArgumentException], () => classTagToDataType[Option[Int]])
    assertThrows(classOf[IllegalArgumentException], () => classTagToDataType[Reading])
  }

  @Test def encodersBuildAndCollectDatasets(): Unit = {
    assertEquals(Seq(1L, 2L), spark.createDataset(Seq(1L, 2L))(getEncoder[Long]).collect().toSeq)
    // Checks that a timestamp with a whole-second value comes back equal after collect.
    val time = Timestamp.valueOf("2026-01-02 03:04:05")
    assertEquals(Seq(time), spark.createDataset(Seq(time))(getEncoder[Timestamp]).collect().toSeq)
    val strings = spark.createDataset(Seq(Array("a", "b")))(getEncoder[Array[String]])
    // Arrays of strings keep a real array column, unlike the decimal arrays below.
    assertEquals(ArrayType(StringType), strings.schema.head.dataType)
    assertEquals(Seq("a", "b"), strings.collect().head.toSeq)
  }

  @Test def bigIntAndBigDecimalGetTheirOwnDecimalColumns(): Unit = {
    val bigInt = BigInt("123456789012345678901234567890")
    val ints = spark.createDataset(Seq(bigInt))(getEncoder[BigInt])
    assertEquals(DecimalType(38, 0), ints.schema.head.dataType)
    assertEquals(bigInt, ints.collect().head)
    val decimals = spark.createDataset(Seq(BigDecimal("1.25")))(getEncoder[BigDecimal])
    assertEquals(DecimalType(38, 18), decimals.schema.head.dataType)
    assertEquals(BigDecimal("1.25"), decimals.collect().head)
  }

  /**
   * Each Array[BigDecimal] is stored as one Kryo-encoded binary column, so the schema shows
   * BinaryType, yet the collected values still match, including the negative whole number -2.
   */
  @Test def decimalArraysTravelAsOneKryoBinaryColumn(): Unit = {
    val values = Array(BigDecimal("1.5"), BigDecimal("-2"))
    val decimals = spark.createDataset(Seq(values))(getEncoder[Array[BigDecimal]])
    assertEquals(BinaryType, decimals.schema.head.dataType)
    assertEquals(values.toSeq, decimals.collect().head.toSeq)
    val ints = spark.createDataset(Seq(Array(BigInt(7))))(getEncoder[Array[BigInt]])
    // Array[BigInt] also round-trips through its encoder, here with the single value 7.
    assertEquals(Seq(BigInt(7)), ints.collect().head.toSeq)
  }
}
