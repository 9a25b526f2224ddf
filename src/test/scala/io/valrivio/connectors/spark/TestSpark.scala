package io.valrivio.connectors.spark

import org.apache.spark.sql.SparkSession

/**
 * One local SparkSession shared by every Spark test in the JVM that Surefire forks.
 */
object TestSpark {
  lazy val session: SparkSession =
    SparkSession.builder().master("local[2]").appName("tests").config("spark.ui.enabled", "false").getOrCreate()
}
