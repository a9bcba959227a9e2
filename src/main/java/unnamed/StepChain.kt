/*
 * Runs steps in order over a shared value. stepIndex holds the next step to run, and -1 marks the
 * chain as finished, after which proceed just returns the value.
 */
package unnamed

class StepChain<T : Any>(
    initial: T,
    val steps: List<ChainStep<T>>,
    override var value: T,
    override val context: ChainContext<T>
) : BaseStepChain<T>(initial) {
    var stepIndex = 0

    override suspend fun restart(value: T): T {
        stepIndex = 0
        this.value = value
        return proceed()
    }

    override suspend fun proceed(): T {
        return when {
            stepIndex < 0 -> value
            stepIndex >= steps.size -> {
                stepIndex = -1
                value
            }
            else -> runStep()
        }
    }

    override suspend fun resumeWith(value: T): T {
        this.value = value
        return proceed()
    }

    suspend fun runStep(): T {
        while (stepIndex != -1 && stepIndex < steps.size) {
            val step = steps[stepIndex]
            // The index moves forward before the step runs, so a step that calls proceed on this
            // chain continues with the next step.
            stepIndex++
            step.run(this, value)
        }
        stepIndex = -1
        return value
    }
}
