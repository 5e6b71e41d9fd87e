/*
 * Holds the request and response shapes for the web API as immutable records, grouped under one
 * holder class.
 */
package fun.syterio.utils.common.web;

public final class ApiDto {
    /**
     * A private constructor keeps the holder itself from being instantiated.
     */
    private ApiDto() {
    }

    public record VoteRequest(
            String voteId,
            boolean value
    ) {
    }

    public record CreateVoteRequest(
            String topic,
            String description,
            long endsAt,
            boolean funFormat
    ) {
    }

    public record UpdateVoteRequest(
            String topic,
            String description,
            long endsAt,
            boolean funFormat
    ) {
    }

    public record VoteEndsAtRequest(
            long endsAt
    ) {
    }

    public record VoteActiveRequest(
            boolean active
    ) {
    }

    /**
     * images is an array, so the record's equals and hashCode compare it by reference, not by
     * contents.
     */
    public record ReportRequest(
            String reporterName,
            String topic,
            String description,
            String contacts,
            String[] images
    ) {
    }

    public record ReplyRequest(
            String reply
    ) {
    }

    public record StatusRequest(
            String status
    ) {
    }

    public record EventUpdateRequest(String message) {
    }

    public record UuidRequest(String uuid) {
    }

    public record JoinRequest(String uuid, String playerName) {
    }

    public record TokenResponse(String token) {
    }
}
