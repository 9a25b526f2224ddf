/*
 * Picks a Spark SQL type and a matching Dataset `Encoder` for a Scala type known only through its
 * `ClassTag`. `getEncoder` first calls `classTagToDataType` to turn the runtime class into a
 * `DataType`, then matches on that `DataType` to choose an encoder and casts it to `Encoder[T]`.
 * Neither method keeps any state, so the two can be called in any order and from any thread.
 */
package io.valrivio.connectors.spark

import java.sql.Timestamp
import scala.reflect.ClassTag

import org.apache.spark.sql._
import org.apache.spark.sql.catalyst.encoders.ExpressionEncoder
import org.apache.spark.sql.types._

object DataTypeHelper {
  /**
   * Matching uses exact class equality on `ct.runtimeClass`, so subclasses are not accepted.
   * `ClassTag[Double]` yields the primitive `double` class, so a boxed `java.lang.Double` falls
   * through to the exception.
   */
  def classTagToDataType[T](implicit ct: ClassTag[T]): DataType = {
    ct.runtimeClass match {
      case c if c == classOf[String] => StringType
      case c if c == classOf[Double] => DoubleType
      case c if c == classOf[Float] => FloatType
      case c if c == classOf[Long] => LongType
      case c if c == classOf[Int] => IntegerType
      case c if c == classOf[Short] => ShortType
      case c if c == classOf[Byte] => ByteType
      case c if c == classOf[Boolean] => BooleanType
      case c if c == classOf[Timestamp] => TimestampType
      // These are `scala.math` types. `BigDecimal` gets Spark's default decimal (38, 18), while
      // `BigInt` gets precision 38 with scale 0, and `getEncoder` tells the two apart by that zero
      // scale.
      case c if c == classOf[BigDecimal] => DecimalType.SYSTEM_DEFAULT
      case c if c == classOf[BigInt] => DecimalType(DecimalType.MAX_PRECISION, 0)
      case c if c == classOf[Array[String]] => ArrayType(StringType)
      case c if c == classOf[Array[Double]] => ArrayType(DoubleType)
      case c if c == classOf[Array[Float]] => ArrayType(FloatType)
      case c if c == classOf[Array[Long]] => ArrayType(LongType)
      case c if c == classOf[Array[Int]] => ArrayType(IntegerType)
      case c if c == classOf[Array[Short]] => ArrayType(ShortType)
      case c if c == classOf[Array[Byte]] => ArrayType(ByteType)
      case c if c == classOf[Array[Boolean]] => ArrayType(BooleanType)
      case c if c == classOf[Array[Timestamp]] => ArrayType(TimestampType)
      case c if c == classOf[Array[BigDecimal]] => ArrayType(DecimalType.SYSTEM_DEFAULT)
      case c if c == classOf[Array[BigInt]] => ArrayType(DecimalType(DecimalType.MAX_PRECISION, 0))
      case c if c.isArray => ArrayType(StringType) // matches most specific to least specific.. anything else
      // A runtime class carries no element type, so `Seq`, `List` and `Vector` map to string
      // arrays. Only those exact classes match, so other collections reach the exception.
      case c if c == classOf[Seq[_]] => ArrayType(StringType)
      case c if c == classOf[List[_]] => ArrayType(StringType)
      case c if c == classOf[Vector[_]] => ArrayType(StringType)
      case _ => throw new IllegalArgumentException(s"Unsupported type: ${implicitly[ClassTag[T]]}")
    }
  }

  /**
   * The encoder is chosen from the `DataType`, not from `T` directly. For example,
   * `getEncoder[BigInt]` goes to `DecimalType(38, 0)` and then to the `BigInt` expression encoder.
   */
  def getEncoder[T: ClassTag]: Encoder[T] = {
    classTagToDataType[T] match {
      case StringType => Encoders.STRING.asInstanceOf[Encoder[T]]
      case DoubleType => Encoders.scalaDouble.asInstanceOf[Encoder[T]]
      case FloatType => Encoders.scalaFloat.asInstanceOf[Encoder[T]]
      case LongType => Encoders.scalaLong.asInstanceOf[Encoder[T]]
      case IntegerType => Encoders.scalaInt.asInstanceOf[Encoder[T]]
      case ShortType => Encoders.scalaShort.asInstanceOf[Encoder[T]]
      case ByteType => Encoders.scalaByte.asInstanceOf[Encoder[T]]
      case BooleanType => Encoders.scalaBoolean.asInstanceOf[Encoder[T]]
      case TimestampType => Encoders.TIMESTAMP.asInstanceOf[Encoder[T]]
      // This guard must stay above the general decimal case, or `BigInt` would get the
      // `BigDecimal` encoder.
      case d: DecimalType if d.precision == DecimalType.MAX_PRECISION && d.scale == 0 => ExpressionEncoder[BigInt]().asInstanceOf[Encoder[T]]
      case _: DecimalType => ExpressionEncoder[BigDecimal]().asInstanceOf[Encoder[T]]
      // Unlisted array classes and `Seq`, `List` and `Vector` all come here too, because each was
      // mapped to `ArrayType(StringType)`. They receive the `Array[String]` encoder cast to
      // `Encoder[T]`.
      case ArrayType(StringType, _) => ExpressionEncoder[Array[String]]().asInstanceOf[Encoder[T]]
      case ArrayType(DoubleType, _) => ExpressionEncoder[Array[Double]]().asInstanceOf[Encoder[T]]
      case ArrayType(FloatType, _) => ExpressionEncoder[Array[Float]]().asInstanceOf[Encoder[T]]
      case ArrayType(LongType, _) => ExpressionEncoder[Array[Long]]().asInstanceOf[Encoder[T]]
      case ArrayType(IntegerType, _) => ExpressionEncoder[Array[Int]]().asInstanceOf[Encoder[T]]
      case ArrayType(ShortType, _) => ExpressionEncoder[Array[Short]]().asInstanceOf[Encoder[T]]
      case ArrayType(ByteType, _) => ExpressionEncoder[Array[Byte]]().asInstanceOf[Encoder[T]]
      case ArrayType(BooleanType, _) => ExpressionEncoder[Array[Boolean]]().asInstanceOf[Encoder[T]]
      case ArrayType(TimestampType, _) => ExpressionEncoder[Array[Timestamp]]().asInstanceOf[Encoder[T]]
      // Decimal arrays are serialized with Kryo as a single binary value rather than as a SQL
      // array column.
      case ArrayType(d: DecimalType, _) if d.precision == DecimalType.MAX_PRECISION && d.scale == 0 => Encoders.kryo[Array[BigInt]].asInstanceOf[Encoder[T]]
      case ArrayType(_: DecimalType, _) => Encoders.kryo[Array[BigDecimal]].asInstanceOf[Encoder[T]]
      case ArrayType(_, _) => Encoders.kryo[Seq[_]].asInstanceOf[Encoder[T]] // TODO are there perf implications for using kryo here?
      case other => throw new IllegalArgumentException(s"Unsupported type: $other")
    }
  }
}
