package com.baidu.navisdk.model;

/** Stand-in for the navigation SDK's route plan model: keeps the node of the point being picked. */
public class RoutePlanModel {
	private final Node pointSelectNode = new Node();

	public Node getPointSelectNode() {
		return pointSelectNode;
	}

	/** A route node; keeps where it came from. */
	public static class Node {
		public int from;

		public void setFrom(int from) {
			this.from = from;
		}
	}
}
