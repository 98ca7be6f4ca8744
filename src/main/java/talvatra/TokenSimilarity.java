/*
 * Scores how alike two token sequences are, from 0 to just under 1. Per-token counts allow a cheap
 * rejection before any diff is run. Otherwise a line diff over the tokens yields blocks whose
 * sizes are summed per side. Each side converts its sum into a score scaled by its own length, and
 * the higher score wins.
 */
package talvatra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

final class TokenSimilarity {
	private final String[] tokens;
	private final Map<String,Integer> counts = new HashMap<>();
	
	private final double minRatio;

	TokenSimilarity(final String[] tokens) {
		this.tokens = tokens;
		for (final String token : tokens) {
			counts.merge(token, 1, Integer::sum);
		}

		// Allows more relative change in longer inputs. For example, 100 tokens give
		// log(100)/log(1.5) ≈ 11.36, so minRatio ≈ 0.912. Zero or one token gives 1 − 1 = 0, which
		// is raised to the 0.001 floor.
		minRatio = Math.max(0.001, 1 - 1/Math.max(1, Math.log(tokens.length)/Math.log(1.5)));
	}

	/**
	 * @param minSimilarity 0-1
	 * @return 0-1
	 */
	@SneakyThrows
	double similarity(final TokenSimilarity other, final double minSimilarity, final CancelCheck cancel) {
		CancelledException.checkCancel(cancel);

		final int common = commonCount(counts, other.counts);

		// Quick rejection based on the token counts alone.
		final double maxScore = toScore(tokens.length - common);
		final double otherMaxScore = other.toScore(other.tokens.length - common);
		final boolean tooDifferent = Math.max(maxScore, otherMaxScore) < minSimilarity;
		if (tooDifferent) {
			return 0;
		}

		// A cancel request raises CancelSignal inside the diff engine, and it is rethrown below as
		// CancelledException.
		final CancelChecker cancelHook = lines -> {
			if (cancel != null && cancel.isCancelled()) {
				throw new CancelSignal();
			}
		};

		final LinePair input = new LinePair(LineHashes.create(List.of(tokens)), LineHashes.create(List.of(other.tokens)));
		final DiffEngine engine = new DiffEngine(input, LineAlgorithm.DEFAULT, cancelHook, 0);


		final List<MatchBlock> diff;
		try {
			diff = engine.compute();
		} catch (final CancelSignal e) {
			throw new CancelledException(e);
		}

		// Each block adds at least one on both sides, so a block that is empty on one side still
		// costs something there. The sums are fed to toScore as difference counts.
		int left=0, right=0;
		for (final MatchBlock block : diff) {
			left += Math.max(1, block.getLeftSize());
			right += Math.max(1, block.getRightSize());
		}
		return Math.max(toScore(left), other.toScore(right));
	}

	/** @return similarity a 0-1 */
	private double toScore(final int diff) {
		// Divides the difference count by this side's length and by minRatio, then subtracts the
		// result from 0.99999, never going below 0. For example, 100 tokens with 10 differing give
		// 0.1 / 0.912 ≈ 0.11, which scores about 0.89.
		return 0.99999 - Math.min(0.99999, Math.max(0, diff / (double)Math.max(1, tokens.length)) / minRatio);
	}

	/**
	 * Counts shared tokens as a multiset, iterating over the smaller map. For example, {a:2, b:1}
	 * and {a:1, c:3} share 1.
	 */
	private static int commonCount(final Map<String,Integer> left, final Map<String,Integer> right) {
		if (left.size() > right.size()) {
			return commonCount(right, left);
		}

		int result = 0;
		for (final Map.Entry<String,Integer> e : left.entrySet()) {
			result += Math.min(e.getValue(), right.getOrDefault(e.getKey(), 0));
		}

		return result;
	}
}
