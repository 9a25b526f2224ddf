/*
 * Checks that each partition's query and partition text survive being sent to executors and
 * collected back in their original order.
 */
package io.valrivio.connectors.spark

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CustomInputPartitionTest {
  @Test def queryAndPartitionsTravelToExecutors(): Unit = {
    val partitions = Seq(new CustomInputPartition("SELECT a FROM t", "0-9"), new CustomInputPartition("SELECT b FROM t", "10-19"))
    // With two slices and two partitions, each object crosses to an executor on its own.
    val read = TestSpark.session.sparkContext.parallelize(partitions, 2).map(p => (p.query, p.partitions)).collect().toSeq
    assertEquals(Seq(("SELECT a FROM t", "0-9"), ("SELECT b FROM t", "10-19")), read)
  }
}
