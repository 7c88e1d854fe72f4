package resolution

import pigeon.SizeHolder

enum class Mode { DEFAULT }

class Range(val lower: Int, val upper: Int)

/** A resolution request: its mode, and the range it allows and the size it holds, either of them null. */
class Spec(val mode: Mode, val range: Range?, val holder: SizeHolder?)
