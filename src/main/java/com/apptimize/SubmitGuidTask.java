/*
 * Carries a GUID and a ResourceCache client for a GuidSubmitter. When run, it hands a SubmitTask
 * built from itself to WorkRunner under the submitter's log tag and a constant key.
 */
package com.apptimize;

class SubmitGuidTask extends Task {
  final GuidSubmitter submitter;
  final ResourceCache apiClient;
  final String guid;

  private static final String key = decode("");

  // Strings are stored XOR-obfuscated.
  private static String decode(String encoded) {
    // XORs each character with a mask picked by its index modulo 5. The masks for positions 2 and
    // 4 are both 74, so characters at indexes 2 and 4 are masked the same way.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 37;
          break;
        case 1:
          mask = 22;
          break;
        case 2:
          mask = 74;
          break;
        case 3:
          mask = 13;
          break;
        default:
          mask = 74;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  SubmitGuidTask(GuidSubmitter submitter, ResourceCache apiClient,
                 String guid) {
    this.submitter = submitter;
    this.apiClient = apiClient;
    this.guid = guid;
  }

  @Override
  public void run() {
    WorkRunner.run(GuidSubmitter.LOG_TAG,
        new SubmitTask(this), key);
  }
}
