/*
 * Carries a query string and a partitions string as a Spark input partition.
 */
package io.valrivio.connectors.spark

import org.apache.spark.sql.connector.read.InputPartition

class CustomInputPartition(val query: String, val partitions: String) extends InputPartition
