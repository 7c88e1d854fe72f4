package pigeon

import android.util.Size

class SizeHolder(val size: Size)

/** Registered for an [InstanceOwner] by its new-instance message. */
class InstanceCallback(val owner: InstanceOwner)
