/*
 * Stores the header attributes of a request being answered: workstation, request ID, request type
 * and overall result, all kept as raw text. The builder copies the strings without checking them;
 * requestType() and overallResult() convert the text to enums on every call, so an unknown or
 * missing value only fails when it is read.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.RequestType;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;

public class OriginalHeader {

	@XmlAttribute(name = "WorkstationID")
	@Attribute(name = "WorkstationID", required = false)
	private String workstationId;

	@XmlAttribute(name = "RequestID")
	@Attribute(name = "RequestID", required = false)
	private String requestId;

	@XmlAttribute(name = "RequestType")
	@Attribute(name = "RequestType", required = false)
	private String requestType;

	@XmlAttribute(name = "OverallResult")
	@Attribute(name = "OverallResult", required = false)
	private String overallResult;

	public static OriginalHeaderBuilder builder() {
		return new OriginalHeaderBuilder();
	}

	private OriginalHeader() {
	}

	private OriginalHeader(String workstationId, String requestId, String requestType, String overallResult) {
		this.workstationId = workstationId;
		this.requestId = requestId;
		this.requestType = requestType;
		this.overallResult = overallResult;
	}

	public String workstationId() {
		return workstationId;
	}

	public String requestId() {
		return requestId;
	}

	/**
	 * Delegates to RequestType.findByValue and throws NoSuchElementException when no type matches
	 * the stored text.
	 */
	public RequestType requestType() {
		return RequestType.findByValue(requestType).orElseThrow();
	}

	/**
	 * Matches exactly, so "Success" yields SUCCESS, while "success" or an absent attribute makes
	 * findByValue empty and orElseThrow throws NoSuchElementException.
	 */
	public OverallResultType overallResult() {
		return OverallResultType.findByValue(overallResult).orElseThrow();
	}

	public static class OriginalHeaderBuilder {

		private String workstationId;
		private String requestId;
		private String requestType;
		private String overallResult;

		OriginalHeaderBuilder() {
		}

		/**
		 * Builds a fresh header from the current strings on each call; fields never set stay null.
		 */
		public OriginalHeader build() {
			return new OriginalHeader(workstationId, requestId, requestType, overallResult);
		}

		public OriginalHeaderBuilder overallResult(String overallResult) {
			this.overallResult = overallResult;
			return this;
		}

		public OriginalHeaderBuilder requestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public OriginalHeaderBuilder requestType(String requestType) {
			this.requestType = requestType;
			return this;
		}

		@Override
		public String toString() {
			return "OriginalHeader.OriginalHeaderBuilder(workstationId=" + this.workstationId + ", requestId="
					+ this.requestId + ", requestType=" + this.requestType + ", overallResult=" + this.overallResult
					+ ")";
		}

		public OriginalHeaderBuilder workstationId(String workstationId) {
			this.workstationId = workstationId;
			return this;
		}
	}

}
