# Stand-in for the DVT Code Coverage solution: its buffer and the secondary id of its table view.
buffer=Line Coverage
view=AFF/CodeCoverage
