package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilityClassesTest {
    @Test
    fun arraySetGrowsShrinksAndComparesAsASet() {
        val set = ArraySet()
        val expected = HashSet<Any?>()
        // "Aa" and "BB" share a hash code
        for (element in (0 until 18).map { "item$it" } + listOf("Aa", "BB", null)) {
            assertTrue(set.add(element))
            expected.add(element)
        }
        assertFalse(set.add("BB"))
        assertTrue(set == expected && expected == set)
        assertEquals(expected.hashCode(), set.hashCode())
        assertTrue(set.retainAll(listOf("item1", "BB", null)))
        assertEquals(setOf("item1", "BB", null), set)
        assertFalse(set.contains("Aa"))
        val iterator = set.iterator()
        val removed = iterator.next()
        iterator.remove()
        assertEquals(2, set.size)
        assertFalse(set.contains(removed))
    }

    @Test
    fun maxValueFinderGivesTheLargestReadingOfEachKind() {
        val items = arrayListOf(
            Candidate(Reading(1f, ReadingDetail(9f))),
            Candidate(Reading(5f, ReadingDetail(2f))),
            Candidate(Reading(3f, ReadingDetail(4f))),
        )
        assertEquals(5f, MaxValueFinder(ListHolder(items), 0).compute())
        assertEquals(9f, MaxValueFinder(ListHolder(items), 1).compute())
        assertEquals(0f, MaxValueFinder(ListHolder(arrayListOf()), 0).compute())
    }

    @Test
    fun mutexRunnerRunsOneBlockAtATime() = runBlocking {
        val runner = MutexRunner("test")
        val inside = AtomicInteger()
        val most = AtomicInteger()
        List(2) {
            async(Dispatchers.Default) {
                runner.withLock {
                    most.accumulateAndGet(inside.incrementAndGet(), ::maxOf)
                    delay(50)
                    inside.decrementAndGet()
                }
            }
        }.awaitAll()
        assertEquals(1, most.get())
        assertFalse(runner.withLock { runner.tryWithLock { acquired -> acquired } })
        assertTrue(runner.tryWithLock { acquired -> acquired })
    }

    @Test
    fun stepChainRunsTheRestOfTheStepsOnProceed() = runBlocking {
        val steps = listOf(
            object : ChainStep<Int> {
                override suspend fun run(chain: BaseStepChain<Int>, value: Int) {
                    chain.value = value + 1
                    chain.proceed()
                    chain.value *= 10
                }
            },
            object : ChainStep<Int> {
                override suspend fun run(chain: BaseStepChain<Int>, value: Int) {
                    chain.value = value + 2
                }
            },
        )
        val chain = StepChain(0, steps, 0, ChainContext())
        assertEquals(30, chain.restart(0))
        assertEquals(30, chain.proceed())
    }

    @Test
    fun flowCollectStepEmitsInTheGivenContext() = runBlocking(CoroutineName("caller")) {
        val seen = mutableListOf<String>()
        val collector = object : Collector<Int, Unit> {
            override suspend fun emit(value: Int) {
                seen += "$value in ${currentCoroutineContext()[CoroutineName]?.name}"
            }
        }
        FlowCollectStep<Int, Unit>({ wrapper -> wrapper.emit(1); wrapper.emit(2) }, collector)(CoroutineScope(CoroutineName("given")))
        assertEquals(listOf("1 in given", "2 in given"), seen)
    }
}
