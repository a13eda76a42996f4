/*
 * Collects timing data for one HTTP call as a tree. NetworkTrace holds the URL, status, error and
 * total elapsed time. Each AttemptTrace from newAttempt holds a network type plus its connections
 * and stages, and ConnectionTrace and StageTimes hold per-phase start values and durations. A
 * duration is computed when its closing event is recorded, by subtracting a start value stored by
 * an earlier call, so the start call must come first or the difference is taken from zero.
 * stringify prints any of these through their public fields; lists print their elements' toString,
 * so the output nests.
 */
package unnamed;

import okhttp3.*;

import android.os.SystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NetworkTrace {
    /**
     * Seeded from the wall clock when the class loads. traceId is random, so two traces could
     * share an id.
     */
    public static final Random RANDOM = new Random(System.currentTimeMillis());
    public final long traceId;
    public final List<AttemptTrace> attempts = new ArrayList<>();
    public boolean finished;
    public long elapsed;
    public boolean enabled;
    public HttpUrl url;
    public long startNanos;
    public int statusCode;
    public IOException error;


    public NetworkTrace(boolean enabled) {
        this.enabled = enabled;
        this.traceId = RANDOM.nextLong();
    }

    /**
     * The object's public instance fields as name=value pairs, e.g. "ConnectionTrace{proxy=null,
     * ...}"; nested traces print their own fields.
     */
    public static String stringify(Object o) {
        StringBuilder text = new StringBuilder(o.getClass().getSimpleName()).append('{');
        String separator = "";
        // getFields returns only public fields, including inherited ones, in no guaranteed order.
        for (Field field : o.getClass().getFields()) {
            // Static fields such as RANDOM are left out.
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    text.append(separator).append(field.getName()).append('=').append(field.get(o));
                    separator = ", ";
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return text.append('}').toString();
    }

    public AttemptTrace newAttempt() {
        AttemptTrace attempt = new AttemptTrace();
        this.attempts.add(attempt);
        return attempt;
    }

    @Override
    public String toString() {
        return stringify(this);
    }

    /**
     * elapsed counts from startNanos, so markStarted must run first on the same clock; otherwise
     * elapsed is the raw nowNanos.
     */
    public void markFinished(long nowNanos) {
        elapsed = nowNanos - startNanos;
        finished = true;
    }

    /**
     * Stores elapsed and the error but leaves finished as it was.
     */
    public void markFailed(IOException error, long nowNanos) {
        elapsed = nowNanos - startNanos;
        this.error = error;
    }

    public void markStarted(Call call, long nowNanos) {
        this.startNanos = nowNanos;
        this.url = call.request().url();
    }

    public void recordStatusCode(Response response) {
        this.statusCode = response.code();
    }


    public static class AttemptTrace {
        public final List<ConnectionTrace> connections = new ArrayList<>();
        public final List<StageTimes> stages = new ArrayList<>();
        /**
         * id holds the byte that NetworkStatus.getNetworkType returns when the attempt is created;
         * a later network change is not reflected.
         */
        public final byte id = NetworkStatus.getNetworkType(AppContext.getContext());
        public long startNanos;
        public long durationNanos;

        public ConnectionTrace newConnection() {
            ConnectionTrace connection = new ConnectionTrace();
            this.connections.add(connection);
            return connection;
        }

        public StageTimes newStage() {
            StageTimes stage = new StageTimes();
            stages.add(stage);
            return stage;
        }

        @Override
        public String toString() {
            return stringify(this);
        }

        public void markStart(long nanos) {
            this.startNanos = nanos;
        }

        public void markEnd(long nowNanos) {
            this.durationNanos = nowNanos - startNanos;
        }
    }

    public static class StageTimes {
        public long startedAt;
        public long requestDuration, responseDuration, waitDuration, callDuration, dnsDuration, bodyDuration, connectDuration;

        public int statusCode;

        public long dnsStart, dnsEnd, connectStart, connectEnd, requestStart, requestEnd, responseStart, responseEnd, bodyStart;

        public StageTimes() {
            this.startedAt = SystemClock.elapsedRealtime();
        }

        /**
         * responseDuration counts from responseStart, so recordResponseStart must run earlier in
         * this stage.
         */
        public void recordResponse(Response response, long nowNanosDiff) {
            this.responseDuration = nowNanosDiff - responseStart;
            this.statusCode = response.code();
        }

        public void recordDns(long dnsStartNanos, long dnsEndNanos) {
            this.dnsStart = dnsStartNanos;
            this.dnsEnd = dnsEndNanos;
            this.dnsDuration = this.dnsEnd - dnsStart;
        }

        /**
         * Measured from dnsEnd, so recordDns must come first. For example, dnsEnd 1,000 and now
         * 4,500 give 3,500.
         */
        public void recordWait(long nowNanos) {
            this.waitDuration = nowNanos - dnsEnd;
        }

        public void setStartedAt(long nowNanos) {
            this.startedAt = nowNanos;
        }

        public void recordRequestStart(long nowNanos) {
            this.requestStart = nowNanos;
            this.callDuration = nowNanos - startedAt;
        }

        public void recordRequestEnd(long nowNanos) {
            this.requestEnd = nowNanos;
            this.requestDuration = this.requestEnd - requestStart;
        }

        /**
         * Measured from the later of connectEnd and requestEnd. With connectEnd 2,000 and
         * requestEnd 5,000, a body start at 9,000 gives 4,000. With no connect recorded,
         * connectEnd is 0 and requestEnd alone counts.
         */
        public void recordBodyStart(long nowNanos) {
            this.bodyStart = nowNanos;
            this.bodyDuration = bodyStart - Math.max(connectEnd, requestEnd);
        }

        public void recordConnect(long rightNowNanos, long nowNanos) {
            this.connectStart = rightNowNanos;
            this.connectEnd = nowNanos;
            this.connectDuration = connectEnd - connectStart;
        }

        public void recordResponseEnd(long nowNanos) {
            this.responseEnd = nowNanos;
        }

        public void recordResponseStart(long nowNanos) {
            this.responseStart = nowNanos;
        }

        @Override
        public String toString() {
            return stringify(this);
        }
    }

    public static class ConnectionTrace {
        public Proxy proxy;
        public InetSocketAddress address;
        public long connectDuration;
        public long startTime;
        public long routeDuration;
        public long routeStart;
        public long secureStart;
        public long secureDuration;

        @Override
        public String toString() {
            return stringify(this);
        }

        public void markStart(long rightNowNanos) {
            this.startTime = rightNowNanos;
        }

        public void recordConnected(long nowNanos) {
            this.connectDuration = nowNanos - startTime;
        }

        public void markSecureStart(long rightNowNanos) {
            this.secureStart = rightNowNanos;
        }

        public void recordSecure(long nowNanos) {
            this.secureDuration = nowNanos - secureStart;
        }


        /**
         * routeStart comes from recordRoute; if that has not run, the duration counts from 0.
         */
        public void recordRouteEnd(long rightNowNanos) {
            this.routeDuration = rightNowNanos - routeStart;
        }

        public void recordRoute(long rightNowNanos, InetSocketAddress address, Proxy proxy) {
            this.routeStart = rightNowNanos;
            this.address = address;
            this.proxy = proxy;
        }
    }
}
