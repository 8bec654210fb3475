package kd.bos.bill;

/** Stand-in for the platform's status a bill opens in. */
public enum OperationStatus {
    VIEW
}
