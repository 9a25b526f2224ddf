/*
 * Runs each helper once against a local two-thread Spark session and prints what comes back. It
 * covers the Scala-to-Spark type mapping, datasets built with the helper's encoders, and
 * partitions shipped to executors and read there. It also covers the array data wrappers and the
 * map data wrapper. The session opens first, and the finally block stops it whether or not a step
 * throws.
 */
package io.valrivio.connectors

import org.apache.spark.sql.SparkSession

import io.valrivio.connectors.spark.{CustomInputPartition, DataTypeHelper}
import io.valrivio.connectors.util.{CustomArrayBasedMapData, CustomArrayData, CustomGenericArrayData}

/**
 * The library's example: calls each job on small values and prints what came back.
 */
object Example {
  def main(args: Array[String]): Unit = {
    // getOrCreate returns any session already running in the JVM, so these builder settings only
    // take effect when none exists; the UI is switched off for a short local run.
    val spark = SparkSession.builder().master("local[2]").appName("example").config("spark.ui.enabled", "false").getOrCreate()
    try {
      // The tests expect a List to map to an array of strings, not of integers, so the last entry
      // printed differs from the element type.
      println(s"type mapping: Int -> ${DataTypeHelper.classTagToDataType[Int]}, " +
        s"BigDecimal -> ${DataTypeHelper.classTagToDataType[BigDecimal]}, " +
        s"Array[Long] -> ${DataTypeHelper.classTagToDataType[Array[Long]]}, " +
        s"List[Int] -> ${DataTypeHelper.classTagToDataType[List[Int]]}")

      val doubles = spark.createDataset(Seq(1.5, 2.5))(DataTypeHelper.getEncoder[Double])
      // The value has 30 digits, which fits in the decimal(38,0) column the tests expect for
      // BigInt, and it prints back unchanged.
      val bigInts = spark.createDataset(Seq(BigInt("123456789012345678901234567890")))(DataTypeHelper.getEncoder[BigInt])
      val arrays = spark.createDataset(Seq(Array(1, 2), Array(3)))(DataTypeHelper.getEncoder[Array[Int]])
      // An array of BigDecimal gets a single binary column rather than an array of decimals, which
      // is why its schema is printed next to the value.
      val decimalArrays = spark.createDataset(Seq(Array(BigDecimal("1.25"))))(DataTypeHelper.getEncoder[Array[BigDecimal]])
      println(s"encoders: ${doubles.collect().mkString(", ")} | ${bigInts.schema.simpleString} ${bigInts.collect().mkString(", ")} | " +
        s"${arrays.collect().map(_.mkString("[", ",", "]")).mkString(", ")} | " +
        s"${decimalArrays.schema.simpleString} ${decimalArrays.collect().map(_.mkString("[", ",", "]")).mkString}")

      // Two slices put one partition on each of the two local threads, so each object is
      // serialized, read on an executor and returned as text.
      val shipped = spark.sparkContext
        .parallelize(Seq(new CustomInputPartition("SELECT * FROM t", "p0"), new CustomInputPartition("SELECT * FROM t", "p1")), 2)
        .map(p => s"${p.query} @ ${p.partitions}")
        .collect()
      println(s"partitions read on executors: ${shipped.mkString("; ")}")

      val arrayData = CustomArrayData.toArrayData(Array(1, 2, 3))
      // Marks only slot 1 as null, and isNullAt(1) then reports true.
      arrayData.setNullAt(1)
      println(s"array data: ints ${arrayData.toIntArray().mkString(",")}, null at 1: ${arrayData.isNullAt(1)}, " +
        s"allocated ${CustomArrayData.allocateArrayData(8, 4).numElements()} slots")

      val generic = new CustomGenericArrayData(java.util.Arrays.asList[Any]("a", "b"))
      println(s"generic array data: ${generic.copy().asArray[String]().mkString(",")}")

      // The converter runs on each value, so the map prints as a -> 10 and b -> 20 with 2 entries.
      val map = CustomArrayBasedMapData(Map("a" -> 1, "b" -> 2), valueConverter = v => v.asInstanceOf[Int] * 10)
      println(s"map data: ${map.numElements()} entries, asScala ${map.asScala}")
    } finally {
      spark.stop()
    }
  }
}
